package net.zalvotix.androidresub.model;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Jackson naming strategy that strips the "m" prefix from field names and then applies the
 * converter registered for the first marker interface found on the member's declaring class.
 */
public final class JsonPropertyNamingStrategy extends PropertyNamingStrategy {

    // region Public classes


    /**
     * Base interface for marker interfaces that select a registered {@link NamingConverter}.
     */
    @SuppressWarnings("unused")
    public interface OverrideNamingStrategy {
    }


    /**
     * Classes implementing this interface get property names with an upper case first char.
     */
    @SuppressWarnings("unused")
    public interface FirstCharUpperCaseStrategy extends OverrideNamingStrategy {
    }


    /**
     * Classes implementing this interface keep the default property names.
     */
    public interface DefaultStrategy extends OverrideNamingStrategy {
    }


    // endregion Public classes


    // region Static fields


    private static final Map<Class<? extends OverrideNamingStrategy>, NamingConverter> NAMING_CONVERTERS =
            new HashMap<>();


    /**
     * Upper-cases only the first char, and only when it is lower case: "userId" becomes "UserId",
     * while "URL" and null or empty names come back unchanged.
     */
    private static final NamingConverter FirstCharUpperCase =
            new NamingConverter() {
                @Override
                public final String convert(String name) {
                    if (TextUtils.isEmpty(name))
                        return name;

                    final char first = name.charAt(0);

                    if (Character.isLowerCase(first)) {
                        // Strings are immutable, so the chars are copied and only index 0 is
                        // replaced.
                        char[] array = name.toCharArray();

                        array[0] = Character.toUpperCase(first);

                        return new String(array);
                    } else
                        return name;
                }
            };


    private static final NamingConverter Default =
            new NamingConverter() {
                @Override
                public final String convert(String name) {
                    return name;
                }
            };


    // endregion Static fields


    // region Static initializer


    static {
        registerNamingConverter(DefaultStrategy.class, Default);
        registerNamingConverter(FirstCharUpperCaseStrategy.class, FirstCharUpperCase);
    }


    // endregion Static initializer


    // region Public static methods


    /**
     * Registers a {@link NamingConverter} for all classes which implement the specified
     * {@code namingStrategyIfc} interface. {@code namingStrategyIfc} must extend the
     * {@link OverrideNamingStrategy} interface.
     * <p/>
     * This method is thread-safe.
     *
     * @param namingStrategyIfc the interface that extends the {@link OverrideNamingStrategy} interface for which to
     *                          register the provided naming converter.
     * @param namingConverter   the naming convention to be used.
     * @throws IllegalArgumentException if either argumets are null. Or if {@code namingStrategyIfc} is not an
     *                                  interface extending the {@link OverrideNamingStrategy} interface.
     */
    public static synchronized void registerNamingConverter(final Class<? extends OverrideNamingStrategy> namingStrategyIfc,
                                                            NamingConverter namingConverter) {
        if ((namingStrategyIfc == null) || (namingConverter == null))
            throw new IllegalArgumentException("Both arguments must not be null.");

        // Lookup walks getInterfaces(), so a converter keyed by a class would never be found; the
        // runtime check also catches raw-typed callers that slip past the generic bound.
        if (!namingStrategyIfc.isInterface() || !OverrideNamingStrategy.class.isAssignableFrom(namingStrategyIfc))
            throw new IllegalArgumentException("Argument namingStrategyIfc must be an interface that extends " +
                    OverrideNamingStrategy.class.getName());

        // The method lock guards the class object, but readers lock the map, so the map lock is
        // what excludes concurrent lookups.
        synchronized (NAMING_CONVERTERS) {
            // Registering the same interface again replaces its earlier converter.
            NAMING_CONVERTERS.put(namingStrategyIfc, namingConverter);
        }
    }


    // endregion Public static methods


    @Override
    public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName) {
        // Strip the "m" prefix of member fields such as mValue
        if ((defaultName.length() > 1) && (defaultName.charAt(0) == 'm') &&
                (Character.isUpperCase(defaultName.charAt(1)))) {
            // "mValue" becomes "Value"; "m", "mvalue" and "MValue" are left as they are. Getters
            // and setters get no such stripping.
            defaultName = defaultName.substring(1);
        }

        return convert(field, defaultName);
    }

    @Override
    public String nameForGetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return convert(method, defaultName);
    }

    @Override
    public String nameForSetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return convert(method, defaultName);
    }

    private String convert(AnnotatedMember member, String name) {
        // Uses the declaring class, so a property inherited from a superclass follows that
        // superclass's strategy, not the runtime class's.
        final NamingConverter namingConverter = getNamingConverter(member.getDeclaringClass());

        return namingConverter != null
                ? namingConverter.convert(name)
                : name;
    }


    private static NamingConverter getNamingConverter(Class<?> clazz) {
        synchronized (NAMING_CONVERTERS) {
            if (NAMING_CONVERTERS.isEmpty())
                return null;

            // Classes implementing no marker interface keep their names.
            if (!OverrideNamingStrategy.class.isAssignableFrom(clazz))
                return null;

            return getNamingConverterFromInterfacesOfClass(clazz);
        }
    }


    /**
     * Search order is depth-first: direct interfaces in declaration order, each with its
     * superinterfaces, then the superclass. The first match wins, so with two markers the one
     * listed first applies.
     */
    private static NamingConverter getNamingConverterFromInterfacesOfClass(Class<?> clazz) {
        // Recursion ends when getSuperclass() returns null, as it does for Object and for
        // interfaces.
        if (clazz == null)
            return null;

        final Class<?>[] ifcs = clazz.getInterfaces();

        for (Class<?> ifc : ifcs) {
            final NamingConverter namingConverter = getNamingConverterOfIfc(ifc);

            if (namingConverter != null)
                return namingConverter;
        }

        // No converter found among this class's interfaces. Walk up to inspect super class implemented interfaces.
        return getNamingConverterFromInterfacesOfClass(clazz.getSuperclass());
    }


    private static NamingConverter getNamingConverterOfIfc(Class<?> ifc) {
        // Skips unrelated interfaces, such as Serializable, without walking them.
        if (!OverrideNamingStrategy.class.isAssignableFrom(ifc))
            return null;

        // Exact key match only; an unregistered sub-interface inherits its parent's converter
        // through the walk below. Callers already hold the map lock.
        final NamingConverter namingConverter = NAMING_CONVERTERS.get(ifc);
        if (namingConverter != null)
            return namingConverter;

        // Walk up extended interfaces
        return getNamingConverterFromInterfacesOfClass(ifc);
    }


    /**
     * Receives the name after any "m" prefix has been stripped.
     */
    public interface NamingConverter {
        String convert(String defaultName);
    }

}
