package unnamed;

/** Another name for TaskManager, used by MapScreen for the academy's animation. */
public class Expedition extends TaskManager {
}
