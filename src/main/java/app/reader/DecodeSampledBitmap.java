/*
 * Decodes a byte array into a Bitmap inside a coroutine body using two BitmapFactory passes: a
 * bounds-only pass reads the dimensions, then a full decode uses a power-of-two inSampleSize
 * chosen from them. create copies the captured bytes reference into a fresh instance for each
 * continuation, and invoke runs that instance straight through invokeSuspend.
 */
package app.reader;

import android.graphics.BitmapFactory;

public final class DecodeSampledBitmap extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final byte[] $bytes;

    public DecodeSampledBitmap(byte[] bytes, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$bytes = bytes;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new DecodeSampledBitmap(this.$bytes, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DecodeSampledBitmap) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set the first decode only fills outWidth and outHeight, and its return
        // value is dropped.
        options.inJustDecodeBounds = true;
        byte[] bytes = this.$bytes;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // Double the sample size while both halved dimensions still reach 2048 px.
        if (width > 2048 || height > 2048) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            // For 9000x6000 the halves are 4500x3000: sample 1 passes, 2 gives 2250x1500 and
            // stops, so inSampleSize is 2. A 5000x1000 image keeps 1, because its halved height is
            // already under 2048.
            while (halfWidth / sampleSize >= 2048 && halfHeight / sampleSize >= 2048) {
                sampleSize *= 2;
            }
        }
        // The flag must be cleared here, or the second decode would again read only the bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
