package api;

import java.util.List;

public interface Api {
    ApiRequest deleteById(String id);

    ApiRequest setFlag(String key, boolean enabled, String value);

    ApiRequest clearAll();

    ApiRequest getDetails(String id);

    ApiRequest findByName(String name, String value);

    ApiRequest getAll();

    ApiRequest getDefaults();

    ApiRequest getValues(String key, String value);

    ApiRequest getList();

    ApiRequest addAll(List items);

    ApiRequest getById(long id);

    ApiRequest getSections(String id);

    /**
     * This method and refreshSession take a continuation and return Object, not an ApiRequest, so
     * they cannot be enqueued or executed.
     */
    Object authenticate(String key, String value, n9.d_2 continuation);

    ApiRequest register(String first, String second, String third, String fourth, String fifth);

    ApiRequest createAll(List items);

    ApiRequest updateProfile(String first, String second, String third, String fourth, String fifth);

    Object refreshSession(n9.d_2 continuation);

    ApiRequest getStatus();

    ApiRequest sendRequest(String id);

    ApiRequest sendCommand(String key, String value);

    ApiRequest setSectionState(String key, String value, boolean enabled, String extra);

    ApiRequest setState(boolean enabled, String id);

    ApiRequest resetState();

    ApiRequest removeAll(List items);

    ApiRequest updateList(List items);
}
