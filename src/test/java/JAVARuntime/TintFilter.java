package JAVARuntime;

/**
 * A camera filter written as a game script.
 */
public class TintFilter extends CameraFilter {
}
