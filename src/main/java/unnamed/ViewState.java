package unnamed;

/** Another name for Painter, used by WarScreen. */
public class ViewState extends Painter {
}
