package f2

import coil.decode.Decoder

/** Animated GIFs on devices below API 28. */
class GifDecoder : Decoder.Factory by coil.decode.GifDecoder.Factory()
