package unnamed;

/** Another name for HostPoller, used by GameStateMachine for its per-frame network pump. */
public class PacketReceiver extends HostPoller {
}
