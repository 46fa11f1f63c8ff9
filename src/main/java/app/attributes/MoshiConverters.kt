/*
 * Builds one shared Moshi instance and exposes it in two ways: as a Retrofit converter factory,
 * and as typed adapters for serializing single values. The instance is created once, when the
 * object is first used. Each MoshiAdapter resolves its JsonAdapter from that same instance. It can
 * handle either a plain class or a generic type built from a raw class plus its type arguments.
 */
package app.attributes

import api.BodySerializer
import api.ConverterProvider
import com.melvinia.beacon.internal.core.model.adapter.BeaconCoreMoshiAdapters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory

object MoshiConverters : ConverterProvider {

    /**
     * The library's own adapters are added before KotlinJsonAdapterFactory. Moshi checks factories
     * in the order they were added, so those adapters win over reflection for the types they
     * cover.
     */
    val moshi = Moshi.Builder()
        .run {
            BeaconCoreMoshiAdapters.get().forEach(::add)
            add(KotlinJsonAdapterFactory())
            build()
        }

    private val factory: Converter.Factory = MoshiConverterFactory.create(moshi)

    override fun getConverterFactory(): Converter.Factory = factory

    override fun <T> serializerFor(type: Class<T>): MoshiAdapter<T> = MoshiAdapter(type)

    fun <T> adapterFor(type: Class<T>): MoshiAdapter<T> = MoshiAdapter(type)

    fun <T> adapterFor(type: Class<*>, vararg typeArgs: Class<*>): MoshiAdapter<T> = MoshiAdapter(type, *typeArgs)

    class MoshiAdapter<T>(
        type: Class<*>,
        vararg typeArgs: Class<*>
    ) : BodySerializer {
        // With type arguments, List::class.java plus Foo::class.java resolves an adapter for
        // List<Foo>. With none, it resolves one for the raw class.
        private val delegate: JsonAdapter<T> =
            if (typeArgs.isEmpty()) {
                moshi.adapter<T>(type)
            } else {
                moshi.adapter(Types.newParameterizedType(type, *typeArgs))
            }

        fun toJson(value: T): String = delegate.toJson(value)

        fun fromJson(json: String): T? = delegate.fromJson(json)

        @Suppress("UNCHECKED_CAST")
        override fun serialize(value: Any?): String = delegate.toJson(value as T)

        override fun deserialize(json: String): Any? = delegate.fromJson(json)

        override fun deserializeFrom(source: BufferedSource): Any? = delegate.fromJson(source)
    }
}
