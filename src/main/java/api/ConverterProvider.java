/*
 * Supplies a Retrofit converter factory and a body serializer chosen per class.
 */
package api;

import retrofit2.Converter;

public interface ConverterProvider {

    Converter.Factory getConverterFactory();

    <T> BodySerializer serializerFor(Class<T> clz);
}
