// Stand-in for TalkingData's player account, written for this project: records each value set on the
// account (see TalkingDataGA).
package com.tendcloud.tenddata;

/**
 * Setters only record values under the account id, where TalkingData's SDK would report them to
 * its service.
 */
public class TDGAAccount {
    public enum Gender { UNKNOW, MALE, FEMALE }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("account", accountId);
        return new TDGAAccount(accountId);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("account " + accountId + " level", level);
    }

    public void setGameServer(String gameServer) {
        TalkingDataGA.record("account " + accountId + " server", gameServer);
    }

    public void setAccountName(String accountName) {
        TalkingDataGA.record("account " + accountId + " name", accountName);
    }

    public void setGender(Gender gender) {
        TalkingDataGA.record("account " + accountId + " gender", gender);
    }
}
