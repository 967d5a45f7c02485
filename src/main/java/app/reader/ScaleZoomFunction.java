/*
 * Applies one gesture update. The new scale comes from scaleState's current value times the zoom
 * factor and is written to both zoomState and scaleState. The pan is combined with offsetState's
 * stored offset through p0.c_2.i, and the result is stored back as a new p0.c_2.
 */
package app.reader;

public final class ScaleZoomFunction implements I8.p_2 {
    public final X.b0_2 scaleState;
    public final X.b0_2 zoomState;
    public final X.Y_2 offsetState;

    public ScaleZoomFunction(X.b0_2 scaleState, X.b0_2 zoomState, X.Y_2 offsetState) {
        this.scaleState = scaleState;
        this.zoomState = zoomState;
        this.offsetState = offsetState;
    }

    @Override
    public final Object invoke(Object centroidArg, Object panArg, Object zoomArg, Object rotationArg) {
        p0.c_2 offset = (p0.c_2) centroidArg;
        p0.c_2 pan = (p0.c_2) panArg;
        float zoom = (Float) zoomArg;
        ((Float) rotationArg).getClass();
        X.b0_2 scaleState = this.scaleState;
        // Scale is clamped between 1x and 5x.
        float scale = x8.f_2.k(scaleState.k() * zoom, 1.0F, 5.0F);
        this.zoomState.l(scale);
        X.Y_2 offsetState = this.offsetState;
        // The new offset is built from the raw packed longs of the stored offset and the pan, then
        // wrapped in a fresh p0.c_2, because setValue takes an object.
        long newOffset = p0.c_2.i(((p0.c_2) offsetState.getValue()).a, pan.a);
        offsetState.setValue(new p0.c_2(newOffset));
        // The scale goes back into scaleState, the same object whose k() supplied the factor at
        // the start, so each call builds on the previous result.
        scaleState.l(scale);
        return stdlib.C_2.a;
    }
}
