/**
 * Has no fields or methods, so every instance is interchangeable and holds no data.
 */
public final class Shape {
}
