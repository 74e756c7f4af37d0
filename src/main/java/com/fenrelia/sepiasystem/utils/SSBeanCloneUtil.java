/*
 * Deep-copies an object by writing it with Java serialization into an in-memory buffer and reading
 * a new object back. Every object reachable from src must be Serializable. If any step throws, the
 * exception is printed and null is returned instead of being thrown, so a SepiaBusInfo, which is
 * not Serializable, comes back as null.
 */
package com.fenrelia.sepiasystem.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class SSBeanCloneUtil {
    /**
     * 使用对象流的方式实现深拷贝
     *
     * @param src 待克隆对象
     * @param <T> 对象类型 必须实现 Serializable 接口
     * @return 克隆出的对象，失败时为 null
     */
    public static <T> T cloneTo(T src) throws RuntimeException {
        ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        // Stays null unless readObject completes, which is how failure reaches the caller.
        T dist = null;
        try {
            out = new ObjectOutputStream(memoryBuffer);
            out.writeObject(src);
            // Flush pushes buffered bytes into memoryBuffer before toByteArray copies them.
            // Without it, the copy could be missing the tail of the stream.
            out.flush();
            in = new ObjectInputStream(new ByteArrayInputStream(memoryBuffer.toByteArray()));
            // Unchecked cast. readObject returns Object, and a type mismatch would only surface
            // where the caller uses the result.
            dist = (T) in.readObject();
        } catch (Exception e) {
            // Catches every Exception, including NotSerializableException and
            // ClassNotFoundException, so none of them propagates despite the throws clause.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing out still lets in be
            // closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dist;
    }
}
