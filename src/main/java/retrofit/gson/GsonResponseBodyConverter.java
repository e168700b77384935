/*
 * Parses a response body into a value with the given type adapter, reading its character stream
 * through a Gson-configured JsonReader and closing the body whether parsing succeeds or throws.
 */
package retrofit.gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import retrofit2.Converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Rejects trailing content after the first value: a body such as {"a":1}{"b":2} fails here
      // instead of quietly dropping the second object.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonSyntaxException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      value.close();
    }
  }
}
