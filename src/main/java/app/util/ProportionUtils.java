/*
 * Scales integers by a ratio and picks a value depending on whether an actual measure passes an
 * ideal one.
 */
package app.util;

public class ProportionUtils {

    public static int scaleProportional(int valueToScale, int standardValue, int observedValue){
        // Computed in double and truncated toward zero: value 50 with standard 100 and observed
        // 200 gives 25. An observed value of 0 gives infinity, which casts to Integer.MAX_VALUE.
        return (int) (1.0 * standardValue / observedValue * valueToScale);
    }

    public static int chooseIfNotExceeded(int idealValue, int actualValue, int ifNotExceeded, int ifExceeded){
        if (actualValue <= idealValue)
            return ifNotExceeded;
        else
            return scaleProportional(ifExceeded, idealValue, actualValue);
    }

    public static int chooseIfNotBelow(int idealValue, int actualValue, int ifBelow, int ifNotBelow){
        if (actualValue >= idealValue)
            return ifNotBelow;
        else
            return scaleProportional(ifBelow, actualValue, idealValue);
    }

}
