package app.utils

import java.security.SecureRandom
import java.util.UUID

/**
 * Utility object providing methods to generate random values securely.
 */
public object RandomUtil {

    /**
     * One SecureRandom is shared by every call in this object.
     */
    private val secureRandom: SecureRandom = SecureRandom()

    /**
     * Generates a random integer between zero (inclusive) and [bound] (exclusive).
     *
     * @param bound The upper bound for the random number. Defaults to [Int.MAX_VALUE].
     * @return A random integer between 0 (inclusive) and [bound] (exclusive).
     */
    public fun nextRandomInt(bound: Int? = null): Int {
        // A null bound means Int.MAX_VALUE, so the result never equals Int.MAX_VALUE. A zero or
        // negative bound makes nextInt throw IllegalArgumentException.
        return secureRandom.nextInt(bound ?: Int.MAX_VALUE)
    }

    /**
     * Generates a random UUID.
     *
     * @return A randomly generated UUID.
     */
    public fun randomUuid(): UUID = UUID.randomUUID()

    /**
     * Made once per process, on the first read.
     */
    private val processInstanceId: UUID by lazy { randomUuid() }

    /**
     * Returns the id of this process's instance: the same value on every call.
     */
    public fun instanceId(): UUID = processInstanceId

    /**
     * Generates a new random id on every call.
     */
    public fun generateId(): UUID = randomUuid()

    /**
     * Generates a random port number between 0 (inclusive) and 65535 (exclusive).
     *
     * @return A random port number.
     */
    public fun nextRandomPort(): Int {
        // The bound is exclusive, so results run from 0 to 65534.
        return nextRandomInt(65535)
    }
}
