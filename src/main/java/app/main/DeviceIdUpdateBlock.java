package app.main;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Block launched in the view model's scope that hands the device's android_id to the view model.
 */
public final class DeviceIdUpdateBlock
implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainViewModel viewModel;
    public final String androidId;

    public DeviceIdUpdateBlock(MainViewModel viewModel, String androidId, Continuation<? super Unit> continuation) {
        this.viewModel = viewModel;
        this.androidId = androidId;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        this.viewModel.updateDeviceId(this.androidId);
        return Unit.INSTANCE;
    }
}
