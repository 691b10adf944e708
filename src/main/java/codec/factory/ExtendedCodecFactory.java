/*
 * Supplies a new ExtendedCodec, typed as an Event, from each create() call, and exposes one shared
 * INSTANCE.
 */
package codec.factory;

import codecs.ExtendedCodec;

import model.Event;

import provider.CodecFactory;

public class ExtendedCodecFactory extends CodecFactory {
    public static final ExtendedCodecFactory INSTANCE = new ExtendedCodecFactory();

    public ExtendedCodecFactory() {
    }

    @Override
    public Event create() {
        return new ExtendedCodec();
    }
}
