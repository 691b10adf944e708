package app.reflect;

import app.packet.DeviceUiState;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Represents a generic type {@code T}. The no-argument constructor reads the
 * type argument of a subclass, so clients create a subclass of this class to
 * keep the type information at runtime.
 */
public class GenericTypeHolder<T> {
  /**
   * The type argument after canonicalize; rawType and hash are both derived from this value, not
   * from the argument as given.
   */
  public final Type type;
  public final Class<? super T> rawType;
  public final int hash;

  /**
   * Must be called through a subclass that supplies a concrete type argument, e.g. new
   * GenericTypeHolder<List<String>>() {}.
   */
  public GenericTypeHolder(){
    Type superclass = getClass().getGenericSuperclass();

    // A raw subclass, or creating this class directly, leaves a plain Class here with no type
    // argument to read.
    if(superclass instanceof Class){
      throw new RuntimeException("Missing type parameter.");
    }

    // Only the first type argument is read; this class declares exactly one.
    type = DeviceUiState.canonicalize(
            ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    rawType = (Class<? super T>) DeviceUiState.getRawType(type);
    hash = type.hashCode();
  }

  public GenericTypeHolder(Type type) {
    this.type = DeviceUiState.canonicalize(Objects.requireNonNull(type));
    rawType = (Class<? super T>) DeviceUiState.getRawType(this.type);
    hash = this.type.hashCode();
  }

  @Override public final boolean equals(Object o) {
    return o instanceof GenericTypeHolder
        && DeviceUiState.areEquivalent(type,((GenericTypeHolder<?>) o).type);
  }

  /**
   * The hash is computed once in the constructor, so repeated hashing of the same holder costs
   * nothing.
   */
  @Override public final int hashCode() {
    return this.hash;
  }

  @Override public final String toString() {
    return DeviceUiState.typeToString(type);
  }
}
