package unnamed;

/** Another name for RequestQueue, used by a LoginScreen piece. */
public class WebRequest extends RequestQueue {
}
