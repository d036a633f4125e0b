#!/usr/bin/env bash
# Lays out the server home: the files of src/main/home, the build's classes and the dependency jars,
# the folders that setenv.prp names, and the signing keystores of this installation. Safe to run again.
set -euo pipefail
REPO="${REPO:-$(cd "$(dirname "$0")/.." && pwd)}"
PACS_HOME="${PACS_HOME:-/home/medsrv}"

mkdir -p "$PACS_HOME"
rsync -a "$REPO/src/main/home/" "$PACS_HOME/"
# setenv.prp names /home/medsrv; another home gets its own paths
if [ "$PACS_HOME" != /home/medsrv ]; then
  sed -i "s|/home/medsrv|$PACS_HOME|g" "$PACS_HOME/etc/setenv.prp"
fi
# classes and jars as the runner takes them (resources/ holds keystores made below)
rsync -a --delete --exclude=/resources/ "$REPO/target/classes/" "$PACS_HOME/component/classes/"
rsync -a --delete "$REPO/target/lib/" "$PACS_HOME/component/lib/"

env_of() { sed -n "s/^$1=//p" "$PACS_HOME/etc/setenv.prp"; }

# Folders that the keys name; for the keys that name a file, its folder
file_keys=" ASROOT CLASSPATH TASKD_CONF DISK_FULL_FLAG_FILE SERIALIZED_STATISTICS_FILE DICOM_PID TASKD_PID "
file_keys+=" IFACE_ORDER_CONFIG_FILE IFACE_REPORT_CONFIG_FILE OPENSSL_CERT_DEFAULT OPENSSL_PRIVKEY OPENSSL_PASS_FILE "
file_keys+=" SSL_SITE_CERT SSL_SITE_KEY "
while IFS='=' read -r key value; do
  case "$value" in "$PACS_HOME"/*) ;; *) continue ;; esac
  case "$file_keys" in
    *" $key "*) [ "$key" = CLASSPATH ] || mkdir -p "$(dirname "$value")" ;;
    *) mkdir -p "$value" ;;
  esac
done < <(grep -E '^[A-Z0-9_]+=' "$PACS_HOME/etc/setenv.prp")
# Subfolders that the code writes into under those folders and that nothing makes (the user tools' logs,
# the run-once fixes' flags, the devices' DICOM mappings)
for sub in LOG/UserExport LOG/UserImport DATA/update_flags DICOM_VAR/mappings; do
  mkdir -p "$(env_of "${sub%%/*}")/${sub#*/}"
done

# Signing keystores (PKCS12): file, alias and password as the code's *KeystoreParam classes name them.
# The user manager's truststore holds the certificate of each under its alias.
MODULES_HOME="$(env_of MODULES_HOME)"
truststore="$MODULES_HOME/usermanager/resources/usermanager_truststore.pkcs12"
keystore() { # file alias password
  mkdir -p "$(dirname "$1")"
  if [ ! -f "$1" ]; then
    keytool -genkeypair -noprompt -storetype PKCS12 -keystore "$1" -storepass "$3" -keypass "$3" \
      -alias "$2" -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=$2, O=medsrv"
  fi
  if ! keytool -list -storetype PKCS12 -keystore "$truststore" -storepass CHANGE_ME -alias "$2" >/dev/null 2>&1; then
    keytool -exportcert -storetype PKCS12 -keystore "$1" -storepass "$3" -alias "$2" -rfc |
      keytool -importcert -noprompt -storetype PKCS12 -keystore "$truststore" -storepass CHANGE_ME -alias "$2"
  fi
}
keystore "$MODULES_HOME/usermanager/resources/usermanager_keystore.pkcs12" usermanager_sign CHANGE_ME
keystore "$MODULES_HOME/hermes/resources/hermes_keystore.pkcs12" hermes_sign CHANGE_ME
keystore "$MODULES_HOME/settings/resources/settings_keystore.pkcs12" settings_sign CHANGE_ME
keystore "$MODULES_HOME/autoretriever/resources/autoretriever_keystore.pkcs12" autoretriever_sign CHANGE_ME
keystore "$MODULES_HOME/initservice/resources/initservice_keystore.pkcs12" initservice_sign '<KEYSTORE_PASSWORD>'
keystore "$(env_of CLASSES_HOME)/resources/initbackup_keystore.pkcs12" initbackup '<KEYSTORE_PASSWORD>'
keystore "$(env_of CLASSES_HOME)/resources/classes_keystore.pkcs12" classes_sign KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of CASES_HOME)/resources/cases_keystore.pkcs12" cases_sign KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of TASKD_HOME)/resources/taskd_keystore.pkcs12" taskd_sign KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of IFACE_HOME)/resources/webservice_keystore.pkcs12" webservice_sign KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of MCS_HOME)/resources/mcs_download_keystore.pkcs12" mcs_download KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of MELVILOR_HOME)/resources/validatejsp_keystore.pkcs12" validatejsp_sign KEYSTORE_PASSWORD_PLACEHOLDER
keystore "$(env_of MELVILOR_HOME)/resources/repojsp_keystore.pkcs12" repojsp_sign KEYSTORE_PASSWORD_PLACEHOLDER

# This server's id (serverid.cfg, read by the task daemon, the user manager and the backups)
CONF="$(env_of CONF)"
[ -f "$CONF/serverid.cfg" ] || echo "SELF_SERVER_ID=\"$(hostname -s)\"" > "$CONF/serverid.cfg"
