package unnamed;

/**
 * Stand-in: the unlock key is computed by code this project does not hold. This evaluates
 * nothing and returns null, so no unlock code is ever accepted.
 */
final class ExpressionEvaluator {
    static String evaluate(String key, String expression) {
        return null;
    }
}
