// Stand-in for the risk SDK's native library (not in the repo; test class path only): a Robolectric shadow of
// HelperJNI.n0. It keeps what the Java side hands to each native method id and answers from what the run gives it:
// answer(id, fn) sets the reply for an id; an id without one answers null, as a library that has nothing to give.
package com.telriren.host;

import com.telriren.android.shell.common.HelperJNI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HelperJNI.class)
public class NativeHelper {
    private static final Map<Integer, Function<Object, Object>> answers = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Object>> calls = new ConcurrentHashMap<>();

    @Implementation
    protected static Object n0(int methodId, Object params) {
        calls.computeIfAbsent(methodId, k -> new ArrayList<>()).add(params);
        Function<Object, Object> answer = answers.get(methodId);
        return answer == null ? null : answer.apply(params);
    }

    /** Sets what the native method {@code methodId} gives back for the parameters it is handed. */
    public static void answer(int methodId, Function<Object, Object> answer) {
        answers.put(methodId, answer);
    }

    /** The parameters handed to {@code methodId} so far, oldest first. */
    public static List<Object> calls(int methodId) {
        return calls.getOrDefault(methodId, new ArrayList<>());
    }

    /** Forgets the answers and calls of an earlier test. */
    public static void reset() {
        answers.clear();
        calls.clear();
    }
}
