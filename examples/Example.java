/*
 * Creates one ObjectId and prints its hex form, whether that form validates and its date, then a
 * pooled GuidUtil id and one derived from the hex.
 */
import com.telviRel.objectid.ObjectId;
import com.telviRel.objectid.util.GuidUtil;

public class Example {
    public static void main(final String[] args) {
        final ObjectId t_id = ObjectId.get();
        final String t_hex = t_id.toHexString();
        System.out.println("id:      " + t_hex);
        System.out.println("valid:   " + ObjectId.isValid(t_hex));
        System.out.println("date:    " + t_id.getDate());
        System.out.println("pooled:  " + GuidUtil.get());
        System.out.println("derived: " + GuidUtil.getNew(t_hex));
    }
}
