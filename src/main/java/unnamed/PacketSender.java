package unnamed;

/** Another name for NetSender, used by GameStateMachine and a BattleFlow piece. */
public class PacketSender extends NetSender {
}
