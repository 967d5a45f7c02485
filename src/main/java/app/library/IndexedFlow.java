/*
 * Adapts the upstream ga.Q so that each collect wraps the downstream collector in a new
 * MappingFlowCollector before delegating. The index fixed at construction picks the integer given
 * as that collector's second argument. collect returns whatever upstream.collect returns for the
 * same continuation. Nothing is shared between collects, because each one builds its own wrapper.
 */
package app.library;

import app.image.MappingFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class IndexedFlow implements Flow {
    /**
     * Fixed per instance and read only by collect to pick the collector's second argument.
     */
    public final int index;
    public final ga.Q upstream;

    public IndexedFlow(ga.Q upstream, int index) {
        this.index = index;
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        Object result;
        // Index 0 gives 10, 1 gives 13, 2 gives 14, 3 gives 15, 4 gives 17, 5 gives 18, 6 gives
        // 19, 7 gives 24, 8 gives 25, 9 gives 26 and 10 gives 27. For example, index 4 collects
        // through new MappingFlowCollector(collector, 17).
        switch (index) {
            case 0:
                MappingFlowCollector collector0 = new MappingFlowCollector(collector, 10);
                result = upstream.collect(collector0, continuation);
                break;
            case 1:
                collector0 = new MappingFlowCollector(collector, 13);
                result = upstream.collect(collector0, continuation);
                break;
            case 2:
                collector0 = new MappingFlowCollector(collector, 14);
                result = upstream.collect(collector0, continuation);
                break;
            case 3:
                collector0 = new MappingFlowCollector(collector, 15);
                result = upstream.collect(collector0, continuation);
                break;
            case 4:
                collector0 = new MappingFlowCollector(collector, 17);
                result = upstream.collect(collector0, continuation);
                break;
            case 5:
                collector0 = new MappingFlowCollector(collector, 18);
                result = upstream.collect(collector0, continuation);
                break;
            case 6:
                collector0 = new MappingFlowCollector(collector, 19);
                result = upstream.collect(collector0, continuation);
                break;
            case 7:
                collector0 = new MappingFlowCollector(collector, 24);
                result = upstream.collect(collector0, continuation);
                break;
            case 8:
                collector0 = new MappingFlowCollector(collector, 25);
                result = upstream.collect(collector0, continuation);
                break;
            case 9:
                collector0 = new MappingFlowCollector(collector, 26);
                result = upstream.collect(collector0, continuation);
                break;
            case 10:
                collector0 = new MappingFlowCollector(collector, 27);
                result = upstream.collect(collector0, continuation);
                break;
            // Any index below 0 or above 10 lands here and uses 28, so no index value throws.
            default:
                collector0 = new MappingFlowCollector(collector, 28);
                result = upstream.collect(collector0, continuation);
                break;
        }
        // The upstream result is returned unchanged.
        return result;
    }
}
