package api;

import java.util.List;

import app.model.DoNotDisturbSettings;
import app.model.ForwardingRule;
import app.model.RtuContact;
import app.model.RtuServerMissedCall;
import app.model.RtuTerminals;
import app.model.ServerConfig;
import app.model.ServiceGroup;
import app.model.VoiceMailMessage;

public interface Api {
    ApiRequest<String> deleteById(String id);

    ApiRequest<String> setSectionState(String key, boolean enabled, String value);

    ApiRequest<RtuTerminals> clearAll();

    ApiRequest<String> getDetails(String id);

    ApiRequest<Boolean> findByName(String name, String value);

    ApiRequest<List<ForwardingRule>> getAll();

    ApiRequest<ServiceGroup> getDefaults();

    ApiRequest<Boolean> getValues(String key, String value);

    ApiRequest<List<VoiceMailMessage>> getList();

    ApiRequest<Boolean> addAll(List<ForwardingRule> items);

    ApiRequest<List<RtuContact>> getById(long id);

    ApiRequest<Boolean> getSections(String id);

    ApiRequest<AuthToken> authenticate(String key, String value);

    ApiRequest<String> register(String first, String second, String third, String fourth, String fifth);

    ApiRequest<Boolean> createAll(List<ForwardingRule> items);

    ApiRequest<Boolean> updateProfile(String first, String second, String third, String fourth, String fifth);

    ApiRequest<ServerConfig> refreshSession();

    ApiRequest<List<RtuServerMissedCall>> getStatus();

    ApiRequest<AuthToken> removeById(String id);

    ApiRequest<ServiceGroup> sendCommand(String key, String value);

    ApiRequest<Boolean> sendRequest(String key, String value, boolean enabled, String extra);

    ApiRequest<Boolean> setFlag(boolean enabled, String id);

    ApiRequest<DoNotDisturbSettings> resetState();

    ApiRequest<Boolean> removeAll(List<ForwardingRule> items);

    ApiRequest<Boolean> updateList(List<String> items);
}
