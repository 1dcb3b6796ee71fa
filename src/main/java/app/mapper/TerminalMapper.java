/*
 * Turns a user-terminal API entity into RtuTerminals: a map of Account2 objects keyed by terminal
 * id, plus the server's count of available terminals. Each terminal's description is split at "@"
 * into description and name, and its kind and client type are mapped from fixed strings. Its audio
 * and video codec names are wrapped as Account2.Codec values. Terminals whose kind or client type
 * is unknown are dropped silently. A kept terminal with an empty id, login or password aborts the
 * whole call with ParserException.
 */
package app.mapper;

import kotlin.text.StringsKt;
import app.imageloader.Logger2;
import app.model.Account2;
import app.model.RtuTerminals;
import app.network.ParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuUserTerminalApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class TerminalMapper {
    /**
     * A null command or terminals block gives an empty map and an available count of 0. A later
     * terminal with an id already in the map replaces the earlier one.
     */
    public final RtuTerminals mapTerminals(RtuUserTerminalApiEntity entity) {
        try {
            String description;
            String token;
            Account2.ClientType clientType;
            Intrinsics.checkNotNullParameter(entity, "entity");
            HashMap accounts = new HashMap();
            RtuUserTerminalApiEntity.Command command = entity.getCommand();
            RtuUserTerminalApiEntity.Command.Terminals terminals = command != null ? command.getTerminals() : null;
            List<RtuUserTerminalApiEntity.Command.Terminal> terminalsList = terminals != null ? terminals.getTerminalsList() : null;
            if (terminalsList != null) {
                for (RtuUserTerminalApiEntity.Command.Terminal terminal : terminalsList) {
                    // Only an exact two-part split with a non-empty second part yields a name:
                    // "desk@Office" gives description "desk" and name "Office". "desk@" or "a@b@c"
                    // keep the full string as description and an empty name.
                    List parts = StringsKt.split(terminal.getTerminalDescription(), new String[]{"@"}, false, 0);
                    String name = "";
                    if (parts.size() == 2 && !(!(((CharSequence) parts.get(1)).length() > 0))) {
                        name = (String) parts.get(1);
                        description = (String) parts.get(0);
                    } else {
                        description = terminal.getTerminalDescription();
                    }
                    String terminalKind = terminal.getTerminalKind();
                    // Exact, case-sensitive matches; a null or unrecognised kind becomes UNKNOWN.
                    Account2.AccountKind accountKind = terminalKind != null ? terminalKind.equals("RTUClient") ? Account2.AccountKind.RTU_CLIENT : terminalKind.equals("LatentRTUClient") ? Account2.AccountKind.LATENT_RTU_CLIENT : terminalKind.equals("GenericSIPTerminal") ? Account2.AccountKind.GENERIC_SIP_TERMINAL : Account2.AccountKind.UNKNOWN : Account2.AccountKind.UNKNOWN;
                    String rtuClientType = terminal.getRtuClientType();

                    // Only "Android" and "iOS" are recognised; anything else, including null,
                    // becomes UNKNOWN.
                    if (Intrinsics.areEqual(rtuClientType, "Android")) {
                         clientType = Account2.ClientType.ANDROID;
                    } else  {
                        if (Intrinsics.areEqual(rtuClientType, "iOS")) {
                            clientType = Account2.ClientType.IOS;
                        } else {
                            clientType = Account2.ClientType.UNKNOWN;
                        }
                    }

                    // Terminals of unknown kind or client type are skipped
                    if ((accountKind == Account2.AccountKind.UNKNOWN) || (clientType == Account2.ClientType.UNKNOWN)) {

                    } else {

                        ArrayList<Account2.Codec> audioCodecs = new ArrayList<>();
                        for (String codecName : terminal.getCodecs().getAudio()) {
                            audioCodecs.add(new Account2.Codec(codecName, Account2.Codec.MediaType.AUDIO));
                        }
                        ArrayList<Account2.Codec> videoCodecs = new ArrayList<>();
                        for (String codecName : terminal.getCodecs().getVideo()) {
                            videoCodecs.add(new Account2.Codec(codecName, Account2.Codec.MediaType.VIDEO));
                        }
                        // A null device token is stored as "".
                        String deviceToken = terminal.getDeviceToken();
                        if (deviceToken == null) {
                            token = "";
                        } else {
                            token = deviceToken;
                        }
                        Account2 account = new Account2(terminal.getTerminalId(), terminal.getLogin(), terminal.getPassword(), name, token, description, accountKind, clientType, audioCodecs, videoCodecs);
                        // The check reads the fields back from the built account. An empty
                        // terminal id, login or password fails the whole mapping, and the accounts
                        // gathered so far are not returned.
                        if (account.getId().length() == 0 || account.getUser().length() == 0 || account.getPassword().length() == 0 || account.getKind() == Account2.AccountKind.UNKNOWN) {
                            Logger2.logError("Wrong terminal params have been received or parsing error has occurred");
                            throw new ParserException("Wrong terminal params have been received or parsing error has occurred", account.toString());
                        }
                        accounts.put(account.getId(), account);
                    }
                }
            }
            return new RtuTerminals(accounts, terminals != null ? terminals.getAvailableTerminalsCount() : 0);
        } catch (Throwable throwable) {
            // Passes ParserException and any other throwable through unchanged, so callers see the
            // original type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
