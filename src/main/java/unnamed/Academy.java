package unnamed;

/** Another name for Screen32 (academy), used by MapScreen. */
public class Academy extends Screen32 {
}
