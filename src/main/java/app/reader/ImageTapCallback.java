/*
 * Hands a captured byte array to the $onImageTapped callback from inside a coroutine, logging its
 * length first under the tag EpubReaderView. invoke creates a fresh instance bound to the given
 * continuation and runs its body straight away. The body has no suspension point, so the callback
 * has already run by the time invoke returns Unit.
 */
package app.reader;

import android.util.Log;

public final class ImageTapCallback extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final kotlin.jvm.functions.Function1 $onImageTapped;
    public final byte[] $bytes;

    public ImageTapCallback(byte[] bArr, kotlin.jvm.functions.Function1 valueCallback, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$bytes = bArr;
        this.$onImageTapped = valueCallback;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ImageTapCallback(this.$bytes, this.$onImageTapped, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ImageTapCallback imageTapCallback = (ImageTapCallback) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        imageTapCallback.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before anything is logged or the callback
        // runs.
        kotlin.ResultKt.throwOnFailure(obj);
        byte[] bytes = this.$bytes;
        // A null array throws NullPointerException on the length read, so the callback is not
        // reached.
        Log.d("EpubReaderView", "Calling onImageTapped callback with " + bytes.length + " bytes");
        this.$onImageTapped.invoke(bytes);
        return kotlin.Unit.INSTANCE;
    }
}
