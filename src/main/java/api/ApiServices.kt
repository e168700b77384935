package api

import net.syvonix.loolookids.model.ConfigModel
import net.syvonix.loolookids.model.VideosFeed
import okhttp3.ResponseBody
import retrofit.gson.GsonConverterFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The content server: the config at the base URL, and feeds and video files at the URLs that the
 * config and the feeds name.
 */
interface ApiServices {
    @GET("config.json")
    fun getConfig(): Call<ConfigModel>

    @GET
    fun getVideosFeed(@Url url: String): Call<VideosFeed>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    companion object {
        /** The one setting of the content server's base URL (a system property). */
        const val BASE_URL_PROPERTY = "loolookids.contentUrl"

        fun getApi(): ApiServices = Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8000/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiServices::class.java)
    }
}
