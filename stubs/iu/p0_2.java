// Stand-in for a library type, under the name that the code uses; it is only passed through.
package iu;

public class p0_2 {
}
