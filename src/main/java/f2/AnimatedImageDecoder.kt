package f2

import android.content.Context
import androidx.annotation.RequiresApi
import coil.decode.Decoder
import coil.decode.ImageDecoderDecoder

/** Animated GIF, WebP and HEIF through the platform's ImageDecoder (API 28 and up). */
@RequiresApi(28)
class AnimatedImageDecoder(context: Context) : Decoder.Factory by ImageDecoderDecoder.Factory()
