#!/bin/bash
# The DICOM receiver of this server: dcmtk's storescp on DICOM_PORT with the AE title DICOM_AE_TITLE,
# accepting every SOP class (promiscuous, as SystemConfig's PROMISCUOUS_MODE default) and every
# transfer syntax it knows, naming senders by IP address (no host name lookup). Each received object
# is written to $REPOSITORY_DATA_DICOM/tmp and handed to the task daemon by received.sh. Runs in the
# foreground; its pid goes to DICOM_PID.
setenv() { sed -n "s/^$1=//p" ${PACS_HOME:-/home/medsrv}/etc/setenv.prp | tail -n 1; }
tmp=$(setenv REPOSITORY_DATA_DICOM)/tmp
mkdir -p "$tmp"
echo $$ > "$(setenv DICOM_PID)"
exec "$(setenv DCMTK_HOME)/bin/storescp" -aet "$(setenv DICOM_AE_TITLE)" -pm +xa -dhl -od "$tmp" \
    -xcr "$(setenv DICOM_HOME)/bin/received.sh #p #f #a #r" "$(setenv DICOM_PORT)"
