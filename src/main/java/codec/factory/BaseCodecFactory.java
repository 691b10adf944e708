/*
 * Supplies a new BaseCodec, typed as an Event, from each create() call, and exposes one shared
 * INSTANCE.
 */
package codec.factory;

import codecs.BaseCodec;

import model.Event;

import provider.CodecFactory;

public class BaseCodecFactory extends CodecFactory {
    public static final BaseCodecFactory INSTANCE = new BaseCodecFactory();

    public BaseCodecFactory() {
    }

    @Override
    public Event create() {
        return new BaseCodec();
    }
}
