package unnamed;

/** Another name for ChatModule, used by a CityBuildMenu piece. */
public class PopupMenu extends ChatModule {
    public static void setHandled(String group, boolean clear) { create(group, clear); }
}
