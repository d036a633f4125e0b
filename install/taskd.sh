#!/bin/bash
# Task daemon part of the install: the daemon's queue folders and the folders of its cases' scripts
# (receiver, forwarding, media), beyond what install/home.sh lays from src/main/home. Safe to run again.
set -euo pipefail
PACS_HOME=${PACS_HOME:-/home/medsrv}
setenv() { sed -n "s/^$1=//p" "$PACS_HOME/etc/setenv.prp" | tail -n 1; }
for key in TASKD_VAR TASKD_GLOBALQUEUE TASKD_RUNJAVACMDQUEUE DICOM_VAR DCMTK_VAR COMMIT_VAR RUN LOG TMP; do
    dir=$(setenv $key)
    [ -z "$dir" ] || mkdir -p "$dir"
done
# the pid files of the daemon and the receiver (an earlier install made empty folders of these names)
for key in TASKD_PID DICOM_PID; do
    pid=$(setenv $key)
    [ ! -d "$pid" ] || rmdir "$pid"
done
# storescp writes received objects here; cases.StorescpReg -l reads them from here
dicom=$(setenv REPOSITORY_DATA_DICOM)
[ -z "$dicom" ] || mkdir -p "$dicom/tmp"
# the unix sockets of the forwarding helpers (ObjectForward's SendMan)
mkdir -p "$(setenv TMP)/sendman"
chmod +x "$PACS_HOME"/component/taskd/runshellcmd.sh "$PACS_HOME"/component/dicom/bin/*.sh \
    "$PACS_HOME"/component/utils/bin/convert "$PACS_HOME"/component/utils/bin/copyDicomFiles \
    "$PACS_HOME"/component/commit/bin/commitObject.sh "$PACS_HOME"/component/dotcom/createselfid.sh \
    "$PACS_HOME"/component/drwatson/addmessage.sh "$PACS_HOME"/component/prior/autoretrieve.sh \
    "$PACS_HOME"/component/log/collectstudies.sh "$PACS_HOME"/component/sr/convertreport.sh
