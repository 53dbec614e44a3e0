/*
 * Tests how IntegrationUtil parses JVM argument strings: splitting a command line that contains
 * quotes, and reading the platform out of an agent option.
 */
package com.zendeno.integrations.util;

import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

public class IntegrationUtilTest extends TestCase {
    public void testSplitArgumentsKeepsQuotedPartsTogether() {
        List<String> arguments = new ArrayList<>();
        arguments.add("first");
        // Parts are appended after the existing entry. Quotes group text and are dropped even in
        // mid-word, so -Dx="c d"e gives -Dx=c de, and "" gives an empty argument.
        IntegrationUtil.splitArguments(arguments, "  -agentpath:/z/lib.so=port=1  \"-Dtitle=a b\" -Dx=\"c d\"e \"\" ");
        assertEquals("[first, -agentpath:/z/lib.so=port=1, -Dtitle=a b, -Dx=c de, ]", arguments.toString());
    }

    public void testExtractPlatform() {
        assertEquals("linux-x64", IntegrationUtil.extractPlatform("-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=8849"));
        String arch = System.getProperty("os.arch");
        // With no platform directory in the option, the running JVM's os.arch is used, with amd64
        // reported as x64.
        assertEquals("linux-" + (arch.equals("amd64") ? "x64" : arch), IntegrationUtil.extractPlatform("-agentlib:jprofilerti=port=8849"));
    }
}
