package aa;

import da.l_2;

import java.io.File;

class f_2 extends e_2 {

    // Returns the part of the file name after the last '.', or an empty string.
    public static String a(File $this$fileExtension) {
        l_2.f($this$fileExtension, "<this>");
        String name = $this$fileExtension.getName();
        l_2.e(name, "name");
        return la.f_2.W(name, '.', "");
    }
}
