package androidx.datastore.preferences.protobuf;

public final class f_2 {
    public static void z(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }
}
