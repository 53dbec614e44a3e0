/*
 * Checks that restored() deletes setenv.sh and setenv.bat in the bin folder of the bundled Tomcat
 * named by the config setting.
 */
package com.zendeno.integrations.netbeans;

import java.io.File;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class ZendeNoModuleTest extends IdeFixture {
    public ZendeNoModuleTest(String name) {
        super(name);
    }

    public void testRestoredDeletesTheSetenvScriptsOfTheBundledTomcat() throws Exception {
        FileObject setting = FileUtil.createData(FileUtil.getConfigRoot(), "J2EE/BundledTomcat/Setting");
        // The relative home "tomcat" matches the files written under the work folder.
        setting.setAttribute("bundled_home", "tomcat");
        File sh = write("tomcat/bin/setenv.sh", "");
        File bat = write("tomcat/bin/setenv.bat", "");
        new ZendeNoModule().restored();
        assertFalse(sh.exists());
        assertFalse(bat.exists());
        setting.delete();
    }
}
