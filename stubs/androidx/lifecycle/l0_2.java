// Stand-in for a lifecycle library type, under the name that the code uses; it is only passed through.
package androidx.lifecycle;

public class l0_2 {
}
