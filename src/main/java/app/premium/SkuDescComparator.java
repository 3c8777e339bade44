package app.premium;

import com.android.billingclient.api.f_2;

import compare.a_2;

import java.util.Comparator;

public final class SkuDescComparator<T> implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return a_2.a(((f_2) obj).b(), ((f_2) obj2).b());
    }
}
