#!/usr/bin/env bash
# Builds the client, starts the stand-in server (stubs/) on 127.0.0.1:8765 and runs the client in
# MicroEmulator at 240x320 (under xvfb-run when there is no display).
set -e
cd "$(dirname "$0")"
mvn -B -q compile
mvn -B -q dependency:copy -Dartifact=org.microemu:microemulator:2.0.4 -DoutputDirectory=target/emu
EMU=target/emu/microemulator-2.0.4.jar
sh stubs/run.sh 8765 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
RUN="java -cp $EMU org.microemu.app.Main --appclasspath target/classes --resizableDevice 240 320 main.MainMIDlet --propertiesjad src/main/jad/client.jad"
if [ -n "$DISPLAY" ]; then $RUN; else xvfb-run -a $RUN; fi
