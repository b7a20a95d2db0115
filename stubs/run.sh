#!/bin/sh
# Builds and starts the stand-in server (a replacement for the real passport, game and resource
# servers, which are not rebuilt) on 127.0.0.1:<port> (default 8765). Extra arguments go to it,
# e.g. --activation-codes=A1,B2 --real-name. Run from the repository root or from stubs/.
cd "$(dirname "$0")/.." || exit 1
javac -d stubs/target stubs/src/*.java || exit 1
PORT=${1:-8765}
[ $# -gt 0 ] && shift
exec java -cp stubs/target StandInServer "$PORT" "$@"
