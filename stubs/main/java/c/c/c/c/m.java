// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.c;

/** An error reported by an ad load. */
public class m {
    public final String a;
    public final String b;

    public m(String code, String desc) {
        this.a = code;
        this.b = desc;
    }

    @Override
    public String toString() {
        return "code=" + a + ", desc=" + b;
    }
}
