/*
 * Returns the Java class for a Kotlin class, swapping a primitive Java class for its boxed wrapper
 * so the result can stand for object values.
 */
package app.reflect

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
    val javaType = this.java
    // Only primitive classes, including void, take the name lookup; for example Int::class.java is
    // the primitive int, so Integer is returned.
    if (javaType.isPrimitive) {
        javaType.name.let {
            @Suppress("UNCHECKED_CAST") // Class<*> can be cast to Class<T>, as javaType is primitive
            return when (it) {
                "boolean" -> Boolean::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Character::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "void" -> Void::class.java
                else -> javaType
            } as Class<T>
        }
    }
    return javaType
}
