/**
 * An empty final class: no fields, no methods and only the default constructor.
 */
public final class Spec {
}
