package com.zendeno.integrations.protocol;

/**
 * Sent by ZendeNo to show a class, or a method of it, in the IDE. The package name is empty for
 * the default package; the method name and signature may be empty or null for the class itself.
 */
public class NavigationRequest extends Request {
    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final String className;
    private final String methodName;
    private final String methodSignature;

    public NavigationRequest(String packageName, String className, String methodName, String methodSignature) {
        this.packageName = packageName;
        this.className = className;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    public String toString() {
        return "NavigationRequest[" + packageName + ", " + className + ", " + methodName + ", " + methodSignature + "]";
    }
}
