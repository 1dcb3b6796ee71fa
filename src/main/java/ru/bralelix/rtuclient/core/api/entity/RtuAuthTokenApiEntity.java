/*
 * Maps an XML reply with a Root element to an access token and a refresh token. Simple XML fills
 * tempCommand from the command elements, then calls fixApi after parsing, which keeps the first
 * entry as command. Error entries come from the base class.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * Сущность ответа для получения токенов доступа (access_token и refresh_token).
 */
@Root(name = "Root")
@Keep
public final class RtuAuthTokenApiEntity extends RtuBaseApiEntity<RtuAuthTokenApiEntity.Command> {

    /**
     * Not annotated, so the serializer ignores it. It is set only through the constructor or
     * fixApi.
     */
    private Command command;

    /**
     * Inline, so command elements sit directly under Root. Optional, so a reply without any leaves
     * the list null.
     */
    @ElementList(inline = true, name = "command", required = false)
    private List<Command> tempCommand;

    public RtuAuthTokenApiEntity() {
        this(null, null);
    }

    public RtuAuthTokenApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    /**
     * Runs after deserialization. A null list and an empty list both give a null command, and when
     * there are several command elements all but the first are dropped.
     */
    @Commit
    @SuppressWarnings("unused")
    private void fixApi() {
        setCommand(tempCommand == null ? null : (Command) CollectionsKt.firstOrNull(tempCommand));
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public void setCommand(Command value) {
        command = value;
    }

    /**
     * Полезная нагрузка ответа, от сервера приходит одним объектом или списком с одним объектом
     */
    @Root(strict = false)
    @Keep
    public static final class Command {
        /**
         * Токен доступа (access_token)
         */
        @Element(name = "access_token")
        public String accessToken;
        /**
         * Токен обновления (refresh_token)
         */
        @Element(name = "refresh_token")
        public String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
