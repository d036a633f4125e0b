#!/bin/bash
# Called by the storescp receiver (storescp.sh) after each received object:
#   received.sh <folder> <file> <calling AE> <calling address>
# storescp writes the object into $REPOSITORY_DATA_DICOM/tmp, where cases.StorescpReg -l looks for it;
# this hands the task "cases.StorescpReg -l -f <file> -s <study> -i <address> -a <AE>" to the task
# daemon through its local listener (createtask on 127.0.0.1:$JAVA_SERVER_PORT).
setenv() { sed -n "s/^$1=//p" ${PACS_HOME:-/home/medsrv}/etc/setenv.prp | tail -n 1; }
dir=$1 file=$2 ae=${3//\"/} addr=${4//\"/}   # storescp gives the AE title and address in double quotes
study=$("$(setenv DCMTK_HOME)/bin/dcmdump" -q +P 0020,000d "$dir/$file" | sed -n 's/^[^[]*\[\([^]]*\)\].*/\1/p' | head -n 1)
[ -n "$study" ] || { echo "received.sh: no Study Instance UID in $dir/$file" >&2; exit 1; }
exec 3<>"/dev/tcp/127.0.0.1/$(setenv JAVA_SERVER_PORT)" || exit 1
printf "createtask STORESCP_REG,'cases.StorescpReg -l -f \"%s\" -s \"%s\" -i \"%s\" -a \"%s\"'\n" "$file" "$study" "$addr" "$ae" >&3
read -r -t 60 reply <&3
[ "$reply" = OK ] || { echo "received.sh: task for $file not created: $reply" >&2; exit 1; }
