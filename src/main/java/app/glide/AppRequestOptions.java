package app.glide;

import android.graphics.drawable.Drawable;

import cd.k_2;

import com.bumptech.glide.Priority;

import ld.f_2;

import tc.d_2;
import tc.h_2;

import vc.e_2;

/**
 * Request options subclass whose overrides cast every chained call back to AppRequestOptions, so
 * calls chained from it keep this type.
 */
public final class AppRequestOptions extends f_2 {
    @Override
    public ld.a_2 A(boolean flag) {
        return (AppRequestOptions)super.A(flag);
    }

    @Override
    public ld.a_2 E(h_2 transformation) {
        return (AppRequestOptions)this.F(transformation, true);
    }

    @Override
    public ld.a_2 H(boolean flag) {
        return (AppRequestOptions)super.H(flag);
    }

    /**
     * Copies other options into this instance so plain options can be turned into
     * AppRequestOptions.
     */
    public AppRequestOptions applyRequestOptions(ld.a_2<?> options) {
        return (AppRequestOptions)super.b(options);
    }

    @Override
    public ld.a_2 b(ld.a_2 options) {
        return (AppRequestOptions)super.b(options);
    }

    @Override
    public ld.a_2 c() {
        return (AppRequestOptions)super.c();
    }

    @Override
    public Object clone() {
        // clone goes through d_5 so the copy is also an AppRequestOptions.
        return (AppRequestOptions)super.d_5();
    }

    @Override
    public ld.a_2 d_5() {
        return (AppRequestOptions)super.d_5();
    }

    @Override
    public ld.a_2 e(Class resourceClass) {
        return (AppRequestOptions)super.e(resourceClass);
    }

    @Override
    public ld.a_2 f(e_2 strategy) {
        return (AppRequestOptions)super.f(strategy);
    }

    @Override
    public ld.a_2 i(k_2 strategy) {
        return (AppRequestOptions)super.i(strategy);
    }

    @Override
    public ld.a_2 j(int value) {
        return (AppRequestOptions)super.j(value);
    }

    /**
     * Sets the flag directly and returns this without calling the superclass.
     */
    @Override
    public ld.a_2 l() {
        this.J = true;
        return this;
    }

    @Override
    public ld.a_2 m() {
        return (AppRequestOptions)super.m();
    }

    @Override
    public ld.a_2 o() {
        return (AppRequestOptions)super.o();
    }

    @Override
    public ld.a_2 q() {
        return (AppRequestOptions)super.q();
    }

    @Override
    public ld.a_2 s(int width, int height) {
        return (AppRequestOptions)super.s(width, height);
    }

    @Override
    public ld.a_2 t(int value) {
        return (AppRequestOptions)super.t(value);
    }

    @Override
    public ld.a_2 v(Drawable drawable) {
        return (AppRequestOptions)super.v(drawable);
    }

    @Override
    public ld.a_2 w(Priority priority) {
        return (AppRequestOptions)super.w(priority);
    }

    @Override
    public ld.a_2 y(d_2 option, Object value) {
        return (AppRequestOptions)super.y(option, value);
    }

    @Override
    public ld.a_2 z(tc.b_2 key) {
        return (AppRequestOptions)super.z(key);
    }
}
