package config;

import descriptor.ObjectEncoder;
import descriptor.ValueEncoder;

/**
 * Takes the encoders registered per class.
 */
public interface Configurator<T> {
    <U> Configurator<T> registerEncoder(Class<U> cls, ObjectEncoder<? super U> encoder);

    <U> T registerValueEncoder(Class<U> cls, ValueEncoder<? super U> valueEncoder);
}
