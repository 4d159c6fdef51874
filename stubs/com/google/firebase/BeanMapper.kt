// Stand-in helper for the Firebase SDKs (not served here): maps beans to stored values and back, by
// Firebase's rules: public getters ("get"/"is" prefix stripped), setters and public fields.
package com.google.firebase

import com.google.firebase.firestore.FieldValue
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object BeanMapper {

    /**
     * Turns a written value into stored form: numbers become Long or Double, enums their name,
     * beans and maps become maps, lists and arrays become lists; Firestore's FieldValue markers are
     * kept for the write to apply. For the Realtime Database (forDatabase) lists become maps keyed
     * "0", "1", ... and null entries and empty maps are dropped, since that database keeps no nulls
     * or empty nodes.
     */
    fun toStored(value: Any?, forDatabase: Boolean): Any? {
        // Chars and arrays are stored here as a String and a list, whereas Firebase's mapper
        // rejects both and asks for Strings and Lists instead.
        return when (value) {
            null, is String, is Boolean -> value
            is Float, is Double -> (value as Number).toDouble()
            is Number -> value.toLong()
            is Char -> value.toString()
            is Enum<*> -> value.name
            is Map<*, *> -> {
                val map = HashMap<String, Any?>()
                for ((key, item) in value) {
                    val stored = toStored(item, forDatabase)
                    if (!forDatabase || stored != null) map[key as String] = stored
                }
                if (forDatabase && map.isEmpty()) null else map
            }
            is Collection<*> -> storedList(value.toList(), forDatabase)
            is Array<*> -> storedList(value.toList(), forDatabase)
            is FieldValue -> value
            else -> toStored(beanToMap(value), forDatabase)
        }
    }

    private fun storedList(list: List<Any?>, forDatabase: Boolean): Any? {
        if (!forDatabase) return ArrayList(list.map { toStored(it, false) })
        return toStored(list.withIndex().associate { it.index.toString() to it.value }, true)
    }

    private fun beanToMap(bean: Any): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        for (method in bean.javaClass.methods) {
            if (Modifier.isStatic(method.modifiers) || method.parameterTypes.isNotEmpty() ||
                method.declaringClass == Any::class.java) continue
            val name = getterProperty(method) ?: continue
            map[name] = method.invoke(bean)
        }
        for (field in bean.javaClass.fields) {
            if (!Modifier.isStatic(field.modifiers)) map[field.name] = field.get(bean)
        }
        return map
    }

    private fun getterProperty(method: Method): String? = when {
        method.name.startsWith("get") && method.name.length > 3 -> decapitalize(method.name.substring(3))
        method.name.startsWith("is") && method.name.length > 2 -> decapitalize(method.name.substring(2))
        else -> null
    }

    private fun decapitalize(name: String) = name.substring(0, 1).lowercase() + name.substring(1)

    /**
     * Reads a stored value as the given type. A bean is made with its no-argument constructor;
     * each key goes to the setter of that name, else to a public field, else to the private field
     * behind a getter of that name. Keys the class has no property for are ignored.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> toObject(value: Any?, valueType: Class<T>): T? = convert(value, valueType) as T?

    private fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        val rawType = rawClass(type)
        return when {
            rawType == Any::class.java -> value
            rawType == String::class.java -> value as String
            rawType == Boolean::class.javaPrimitiveType || rawType == Boolean::class.javaObjectType -> value as Boolean
            // There is no range check, so a stored Long beyond Int wraps here, whereas Firebase's
            // mapper throws for a value outside the 32-bit range.
            rawType == Int::class.javaPrimitiveType || rawType == Int::class.javaObjectType -> (value as Number).toInt()
            rawType == Long::class.javaPrimitiveType || rawType == Long::class.javaObjectType -> (value as Number).toLong()
            rawType == Double::class.javaPrimitiveType || rawType == Double::class.javaObjectType -> (value as Number).toDouble()
            rawType == Float::class.javaPrimitiveType || rawType == Float::class.javaObjectType -> (value as Number).toFloat()
            rawType == Short::class.javaPrimitiveType || rawType == Short::class.javaObjectType -> (value as Number).toShort()
            rawType == Byte::class.javaPrimitiveType || rawType == Byte::class.javaObjectType -> (value as Number).toByte()
            rawType.isEnum -> rawType.enumConstants.first { (it as Enum<*>).name == value }
            rawType.isAssignableFrom(ArrayList::class.java) ->
                ArrayList((value as List<*>).map { convert(it, typeArgument(type, 0)) })
            rawType.isAssignableFrom(HashMap::class.java) ->
                HashMap((value as Map<*, *>).mapValues { convert(it.value, typeArgument(type, 1)) })
            else -> mapToBean(value as Map<*, *>, rawType)
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        if (type is ParameterizedType) type.actualTypeArguments[index] else Any::class.java

    private fun mapToBean(map: Map<*, *>, beanClass: Class<*>): Any {
        val constructor = beanClass.getDeclaredConstructor()
        constructor.isAccessible = true
        val bean = constructor.newInstance()
        val setters = HashMap<String, Method>()
        val getters = HashSet<String>()
        for (method in beanClass.methods) {
            if (Modifier.isStatic(method.modifiers) || method.declaringClass == Any::class.java) continue
            if (method.name.startsWith("set") && method.name.length > 3 && method.parameterTypes.size == 1) {
                setters[decapitalize(method.name.substring(3))] = method
            } else if (method.parameterTypes.isEmpty()) {
                getterProperty(method)?.let { getters.add(it) }
            }
        }
        for ((key, item) in map) {
            val setter = setters[key]
            if (setter != null) {
                setter.invoke(bean, convert(item, setter.genericParameterTypes[0]))
                continue
            }
            val field = findField(beanClass, key as String, getters.contains(key)) ?: continue
            field.isAccessible = true
            field.set(bean, convert(item, field.genericType))
        }
        return bean
    }

    private fun findField(beanClass: Class<*>, name: String, hasGetter: Boolean): Field? {
        var current: Class<*>? = beanClass
        while (current != null && current != Any::class.java) {
            val field = current.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }
            if (field != null) return if (hasGetter || Modifier.isPublic(field.modifiers)) field else null
            current = current.superclass
        }
        return null
    }
}
