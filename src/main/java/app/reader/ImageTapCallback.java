package app.reader;

import android.util.Log;

/**
 * Coroutine body that hands the captured image bytes to the tap callback. create builds a new
 * instance for each start, so every run gets its own continuation.
 */
public final class ImageTapCallback extends z8.i_2 implements I8.n_2 {
    public final I8.k $onImageTapped;
    public final byte[] $bytes;

    public ImageTapCallback(byte[] bArr, I8.k valueCallback, x8.c_2 continuation) {
        super(2, continuation);
        this.$bytes = bArr;
        this.$onImageTapped = valueCallback;
    }

    @Override
    public final x8.c_2 create(Object obj, x8.c_2 continuation) {
        // A fresh copy keeps the same bytes and callback and only swaps the continuation.
        return new ImageTapCallback(this.$bytes, this.$onImageTapped, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke runs the body directly and always returns Unit, whatever the body returns.
        ImageTapCallback imageTapCallback = (ImageTapCallback) create((da.C_2) obj, (x8.c_2) obj2);
        stdlib.C_2 unit = stdlib.C_2.a;
        imageTapCallback.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y8.a_2 coroutineSingletons = y8.a_2.COROUTINE_SUSPENDED;
        account.F_2.i(obj);
        byte[] bytes = this.$bytes;
        // Reading bytes.length throws NullPointerException on null bytes, so the callback would
        // never run.
        Log.d("EpubReaderView", "Calling onImageTapped callback with " + bytes.length + " bytes");
        this.$onImageTapped.invoke(bytes);
        return stdlib.C_2.a;
    }
}
