/*
 * Supplies a new AlternateCodec, typed as an Event, from each create() call, and exposes one
 * shared INSTANCE.
 */
package codec.factory;

import codecs.AlternateCodec;

import model.Event;

import provider.CodecFactory;

public class AlternateCodecFactory extends CodecFactory {
    public static final AlternateCodecFactory INSTANCE = new AlternateCodecFactory();

    public AlternateCodecFactory() {
    }

    @Override
    public Event create() {
        return new AlternateCodec();
    }
}
