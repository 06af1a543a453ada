// Stands in for the RTMP client library: a remote call (method name, arguments) and its result.
package unnamed;

import java.util.Arrays;

public class ServiceCall {
    private final String methodName;
    private final Object[] arguments;
    private Object result;

    ServiceCall(String methodName, Object[] arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /** First value after the command object of the _result answer (createStream: the stream id). */
    public Object getResult() {
        return result;
    }

    void setResult(Object result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return methodName + Arrays.deepToString(arguments);
    }
}
