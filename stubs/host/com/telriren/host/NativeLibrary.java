// Stand-in for the risk SDK's native library (test class path only). The library behind HelperJNI.n0 is not in the
// repo, so this Robolectric shadow answers each native method id with what the run set for it (null when nothing is
// set) and records every call. It computes nothing of the product's own algorithms.
package com.telriren.host;

import com.telriren.android.shell.common.HelperJNI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HelperJNI.class)
public class NativeLibrary {
    private static final Map<Integer, Function<Object, Object>> answers = new HashMap<>();
    private static final Map<Integer, List<Object>> calls = new HashMap<>();

    @Implementation
    protected static synchronized Object n0(int methodId, Object params) {
        calls.computeIfAbsent(methodId, k -> new ArrayList<>()).add(params);
        Function<Object, Object> answer = answers.get(methodId);
        return answer == null ? null : answer.apply(params);
    }

    /** Makes native method {@code id} answer with {@code fn(params)}. */
    public static synchronized void answer(int id, Function<Object, Object> fn) {
        answers.put(id, fn);
    }

    /** The params of each call to native method {@code id}, oldest first. */
    public static synchronized List<Object> calls(int id) {
        return new ArrayList<>(calls.getOrDefault(id, List.of()));
    }

    public static synchronized void reset() {
        answers.clear();
        calls.clear();
    }
}
