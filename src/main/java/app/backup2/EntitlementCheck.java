/*
 * Three-argument suspend lambda that turns a Boolean and a CustomerInfo into a Boolean result:
 * TRUE only when the Boolean is true, the CustomerInfo is non-null and
 * SubscriptionRepository.hasProEntitlement accepts it. invoke builds a fresh instance per call,
 * copies both arguments into its fields and runs invokeSuspend at once, so separate calls never
 * share the hasEntitlement and customerInfo fields.
 */
package app.backup2;

import com.revenuecat.purchases.CustomerInfo;

import kotlin.jvm.functions.Function3;
import account.ComposeHelpersKt;
import app.repo.SubscriptionRepository;
import stdlib.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class EntitlementCheck extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public boolean hasEntitlement;
    public CustomerInfo customerInfo;
    public final app.backup2.RecallViewModel viewModel;

    public EntitlementCheck(RecallViewModel viewModel, Continuation continuation) {
        super(3, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        boolean value = ((Boolean) obj).booleanValue();
        CustomerInfo info = (CustomerInfo) obj2;
        Continuation continuation = (Continuation) obj3;
        app.backup2.EntitlementCheck check = new app.backup2.EntitlementCheck(this.viewModel, continuation);
        check.hasEntitlement = value;
        check.customerInfo = info;
        return check.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value is a failure result, before either field is read.
        ComposeHelpersKt.throwIfFailure(obj);
        boolean hasEntitlement = this.hasEntitlement;
        CustomerInfo customerInfo = this.customerInfo;
        if (hasEntitlement && customerInfo != null) {
            // Throws NullPointerException if the view model holds no repository; the static check
            // that follows does not use the instance itself.
            viewModel.subscriptionRepository.getClass();
            boolean p = SubscriptionRepository.hasProEntitlement(customerInfo);
            return p == true ? Boolean.TRUE : Boolean.FALSE;
        }
        return Boolean.FALSE;
    }
}
