package app.core;

/**
 * Loads a class by name, so helpers can be called through reflection.
 */
public class ReflectionLoader {
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
